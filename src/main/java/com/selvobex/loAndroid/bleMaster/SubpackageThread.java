/*
 * Sends a ByteBuffer in slices of at most _LIMIT bytes on its own thread, passing each slice to
 * subpackageSend and waiting up to 3 seconds for error. Nothing in this class sets error to 0, so
 * a slice counts as delivered only when another thread writes 0 and notifies this thread object.
 * Otherwise the buffer is rewound and the slice resent. The run ends on an empty buffer, on
 * running out of tries or on setForceToStop, and then subpackageStatus reports the result.
 */
package com.selvobex.loAndroid.bleMaster;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * 线程，用于分包后线程回调
 */
public class SubpackageThread extends Thread {
    public static final String TAG = "com.selvobex.loAndroid.bleMaster.SubpackageThread";

    private ByteBuffer buffer;
    private ISubpackageHandle listener;
    public volatile boolean isForceToStop = false;
    public volatile int error;

    /**
     * 上次的缓冲区下标位置
     */
    private int lastPosition = -1;


    public interface ISubpackageHandle {
        /**
         * 分包数据传输
         *
         * @param bytes
         * @param isResend
         */
        void subpackageSend(byte[] bytes, boolean isResend);

        /**
         * 分包传输结束
         *
         * @param isSuccess 数据全部发送且未被强制停止时为true
         */
        void subpackageStatus(boolean isSuccess);
    }

    private int _LIMIT;
    private int _MAX;
    private int triesLeft;


    public SubpackageThread(ByteBuffer buffer, int _LIMIT, int _MAX, ISubpackageHandle listener) {
        this.buffer = buffer;
        this._LIMIT = _LIMIT;
        this._MAX = _MAX;
        this.listener = listener;
    }

    public SubpackageThread(ByteBuffer buffer, ISubpackageHandle listener) {
        this(buffer, 20, 2, listener);
    }


    public void setForceToStop() {
        isForceToStop = true;
        interrupt();
    }

    @Override
    public void run() {

        while (!Thread.currentThread().isInterrupted() && buffer.hasRemaining() && !isForceToStop) {
            synchronized (this) {

                boolean isResend = false;
                // Slices are _LIMIT bytes except a shorter last one: 45 bytes with _LIMIT 20 go
                // out as 20, 20 and 5. lastPosition starts at -1, so the first slice is never a
                // resend, and an empty buffer reports success without sending.
                byte[] packet = new byte[buffer.remaining() < _LIMIT ? buffer.remaining() : _LIMIT];
                if (lastPosition == buffer.position()) {
                    isResend = true;
                }
                if (!isResend) triesLeft = _MAX;

                lastPosition = buffer.position();
                buffer.get(packet);

                error = -1;
                listener.subpackageSend(packet, isResend);
                try {
                    // The interrupt from setForceToStop ends this wait early; the catch clears the
                    // interrupt, so the isForceToStop flag is what stops the loop.
                    this.wait(3 * 1000);
                } catch (InterruptedException e) {
                }

                if (error != 0) {
                    //means timeOut
                    ((Buffer) buffer).position(lastPosition);

                    triesLeft--;
                    if (triesLeft <= 0) {
                        // triesLeft is reset only for a new slice, so with _MAX 2 a slice goes out
                        // at most twice; a _MAX of 0 or 1 still allows one send.
                        Thread.currentThread().interrupt();
                    }
                }

            }
        }

        listener.subpackageStatus(!buffer.hasRemaining() && !isForceToStop);
    }

}
