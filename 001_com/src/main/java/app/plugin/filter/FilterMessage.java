/*
 * Abstract message carrying a type code, a token string and an atomic counter, read and set
 * through plain accessors.
 */
package app.plugin.filter;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class FilterMessage {
    public int type;
    public String token;
    /**
     * Final, with no setter; only getCounter reads it here.
     */
    public final AtomicInteger counter = new AtomicInteger();

    public int getCounter() {
        return counter.get();
    }

    public String getToken() {
        return this.token;
    }

    public int getType() {
        return this.type;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setType(int type) {
        this.type = type;
    }
}
