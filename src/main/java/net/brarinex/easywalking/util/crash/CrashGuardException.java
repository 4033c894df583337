/*
 * Package-only unchecked exception that carries just a detail message.
 */
package net.brarinex.easywalking.util.crash;

final class CrashGuardException extends RuntimeException {
    public CrashGuardException(String detailMessage) {
        super(detailMessage);
    }
}
