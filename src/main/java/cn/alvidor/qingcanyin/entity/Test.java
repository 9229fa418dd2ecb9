/*
 * Declares an empty public class with no fields or methods.
 */
package cn.alvidor.qingcanyin.entity;

public class Test {

}
