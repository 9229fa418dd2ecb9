package cn.alvidor.qingcanyin.entity;

/**
 * Empty class with no fields or methods; nothing in these files refers to it.
 */
public class Test {

}
