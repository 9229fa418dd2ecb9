package cn.alvidor.qingcanyin.entity.message

/**
 * Local send status kept beside server fields: 0 sending, 1 normal, 2 failed, plus a progress
 * value.
 */
interface MessageLocalExtend {
    var sendState: Int  //发送状态， 0 发送中 1 正常 2 失败
    var sendSchedule: Double  //发送进度
}
