/*
 * A checked Throwable, not an Exception, whose getMessage returns the constructor's text.
 */
package ch.ls.si.exceptions;

public class IllegalEnumKeyException extends Throwable{

    private final String message;

    public IllegalEnumKeyException(String message){
        this.message = message;
    }

    @Override
    public String getMessage() {
        return message;
    }
}
