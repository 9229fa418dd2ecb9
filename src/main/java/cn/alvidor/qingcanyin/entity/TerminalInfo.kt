/*
 * Single non-null terminalid field, empty until assigned.
 */
package cn.alvidor.qingcanyin.entity

/**

 * 设备的唯一标识
 */
class TerminalInfo : BaseInfo() {
    var terminalid: String = ""

}
