// Stand-in for netty-codec's DecoderException (netty-codec is not served; only netty-buffer is).
package io.netty.handler.codec;

public class DecoderException extends RuntimeException {
    public DecoderException(String message) {
        super(message);
    }

    public DecoderException(String message, Throwable cause) {
        super(message, cause);
    }
}
