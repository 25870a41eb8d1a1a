// Stand-in for the vendor OS SDK's IPC framework com.oplus.epona. A call names a component (a class)
// and an action (one of its static methods without arguments); the stand-in runs that method in this
// process and hands back its result under "result".
package com.oplus.epona;

import android.content.Context;
import android.os.Bundle;

import java.lang.reflect.Method;

public class Epona {
    private static volatile Context sContext;

    private Epona() {
    }

    public static void init(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Context getContext() {
        return sContext;
    }

    public static Call newCall(Request request) {
        return new Call(request);
    }

    /** One call, run by execute(). */
    public static class Call {
        private final Request mRequest;

        Call(Request request) {
            mRequest = request;
        }

        public Response execute() {
            try {
                Method method = Class.forName(mRequest.getComponentName()).getMethod(mRequest.getActionName());
                Object result = method.invoke(null);
                Bundle bundle = new Bundle();
                if (result != null) {
                    bundle.putString("result", String.valueOf(result));
                }
                return new Response(true, bundle);
            } catch (ReflectiveOperationException | RuntimeException e) {
                return new Response(false, new Bundle());
            }
        }
    }
}
