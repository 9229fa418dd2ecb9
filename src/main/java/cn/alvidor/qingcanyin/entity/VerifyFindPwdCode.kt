/*
 * Single-field holder for setpasscode; like VerifyCode, it does not extend BaseInfo.
 */
package cn.alvidor.qingcanyin.entity

class VerifyFindPwdCode {
    var setpasscode: String? = null
}
