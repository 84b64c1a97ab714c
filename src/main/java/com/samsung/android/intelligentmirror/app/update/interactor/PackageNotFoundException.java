/*
 * Unchecked exception for a package whose installed and latest version codes are both zero. As an
 * IllegalStateException it can be thrown from stream lambdas without being declared.
 */
package com.samsung.android.intelligentmirror.app.update.interactor;

public class PackageNotFoundException extends IllegalStateException {
    public PackageNotFoundException() {
        super();
    }

    public PackageNotFoundException(String s) {
        super(s);
    }

    public PackageNotFoundException(String s, Throwable throwable) {
        super(s, throwable);
    }

    public PackageNotFoundException(Throwable throwable) {
        super(throwable);
    }
}
