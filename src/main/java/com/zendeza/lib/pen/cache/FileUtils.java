package com.zendeza.lib.pen.cache;

public class FileUtils {

    public FileUtils() {
    }

    /**
     * Being a non-static inner class, each instance needs an enclosing FileUtils instance.
     */
    public class NoSdcardException extends Exception {

        public NoSdcardException() {
        }
    }
}
