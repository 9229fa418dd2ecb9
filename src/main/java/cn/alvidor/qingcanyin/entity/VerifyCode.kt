/*
 * Single nullable codekey field; unlike the BaseInfo entities it has no parent class.
 */
package cn.alvidor.qingcanyin.entity

/**
 * 获取注册验证码成功返回的参数
 */
class VerifyCode {
    var codekey: String? = null
}
