package com.example.myfrontrowapp

/**
 * Called from ReceiverThread at most once per thread. The data array is that thread's reused
 * buffer.
 */
interface ResponseHandler {
    /**
     * Handle the response from the UDP request. This method will run on a
     * background thread. If you'd like the code to run on the UI thread, make
     * sure you'll run your UI update code on the UI thread.
     *
     * @param data the receive buffer; only the first [len] bytes belong to
     * the response.
     * @param len length of the received response.
     */
    fun handleData(data: ByteArray?, len: Int)
}
