/*
 * Opens the shared WebSocketSingle connection when the service is created and logs out of it when
 * the service is destroyed. Binding is not supported.
 */
package cn.alvidor.qingcanyin.ui.service

import android.app.Service
import android.content.Intent
import android.os.IBinder
import cn.alvidor.qingcanyin.ui.other.WebSocketSingle

class SocketService : Service() {
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        // The connection work runs on its own thread, off the main thread. It calls connect when
        // no socket exists yet and reconnect otherwise.
        val thread = Thread(Runnable {
            if (WebSocketSingle.socket == null) {
                WebSocketSingle.connect()
            } else {
                WebSocketSingle.reconnect()
            }
        })
        thread.start()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onCreate and connects again.
        return START_STICKY
    }

    override fun onDestroy() {
        super.onDestroy()
        WebSocketSingle.logout()
    }
}
