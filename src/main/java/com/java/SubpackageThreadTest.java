/*
 * Drives SubpackageThread with a fixed ASCII buffer and a handler that prints each chunk it sends
 * and each status it reports. A second, endless thread plays the other side: it waits on the
 * worker's monitor, then clears its flag, sets error at random and interrupts it.
 */
package com.java;

import com.selvobex.loAndroid.bleMaster.SubpackageThread;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

public class SubpackageThreadTest {

    public static void main(String... args) {
        // ASCII gives one byte per character, so the buffer holds 45 bytes.
        new SubpackageThreadTest().sendPackage(ByteBuffer.wrap("0123456789abcdefghijABCDEFGHIJ0123456789abcde".getBytes(Charset.forName("ASCII"))));
    }

    /**
     * Shared with the responder thread, which locks on this object and writes its public fields.
     */
    private SubpackageThread subpackageWorker;

    public void sendPackage(ByteBuffer data) {
        subpackageWorker = new SubpackageThread(data, new SubpackageThread.ISubpackageHandle() {
            @Override
            public void subpackageSend(byte[] byteValue, boolean isResend) {
                Log("subpackageSend:" + new String(byteValue, Charset.forName("ASCII")) + ", isResend:" + isResend);
            }

            @Override
            public void subpackageStatus(boolean status) {
                Log("subpackageStatus:" + status);
            }
        });
        subpackageWorker.start();

        new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    synchronized (subpackageWorker) {
                        // 收到回调就开始执行下一条数据
                        if (!subpackageWorker.flag) {
                            try {
                                // While flag is false, wait() releases the lock until the worker
                                // notifies on it; the 500 ms sleep then delays the reply.
                                subpackageWorker.wait();
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                            }
                        }
                        subpackageWorker.flag = false;
                        // About half the replies carry error as true, so repeated rounds exercise
                        // both values.
                        subpackageWorker.error = Math.random() < 0.5;
                        // Interrupting wakes the worker if it is blocked in sleep or wait.
                        subpackageWorker.interrupt();
                    }
                }
            }
        }).start();
    }

    public void Log(String s) {
        System.out.println(s);
    }

}
