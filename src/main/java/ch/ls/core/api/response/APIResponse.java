/*
 * Common shape of an API reply: error flag, code and message, with a logout check and Gson JSON
 * rendering.
 */
package ch.ls.core.api.response;

import com.google.gson.Gson;

public class APIResponse {

    public boolean error;
    public int errorcode;
    public String errormessage;


    /**
     * check if an error occured
     * @return boolean if error occured
     */
    public boolean isError() {
        return error;
    }

    public boolean shouldLogOut() {
        // A logout is needed only when the error flag is set and the code is -1; error=false with
        // code -1 gives false.
        return isError() && shouldLogOut(errorcode);
    }

    private boolean shouldLogOut(int errorCode) {
        switch(errorCode) {
            case -1 :
                return true;
            default:
                return false;
        }
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
