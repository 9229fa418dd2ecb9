/*
 * Holds a QR code login's qlid, empty until assigned.
 */
package cn.alvidor.qingcanyin.mvp.model.imodel

class QrcodeLogin {
    /**
     * qrcodeId 二维码id
     */
    var qlid: String = ""
}
