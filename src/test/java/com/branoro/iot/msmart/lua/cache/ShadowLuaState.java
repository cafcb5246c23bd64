package com.branoro.iot.msmart.lua.cache;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.jse.JsePlatform;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * LuaState runs the kit's device scripts in the kit's native library (libmsmartsdk), which cannot
 * load on the JVM: here its native methods run the scripts on luaj (org.luaj:luaj-jse), a Lua 5.2
 * engine, each state with its own globals and the stack the methods work on.
 */
@Implements(LuaState.class)
public class ShadowLuaState {

    private static final AtomicLong HANDLES = new AtomicLong();
    private static final Map<Long, Engine> STATES = new ConcurrentHashMap<>();

    private static final class Engine {
        final Globals globals = JsePlatform.standardGlobals();
        final List<LuaValue> stack = new ArrayList<>();

        LuaValue at(int index) {
            int i = index < 0 ? stack.size() + index : index - 1;
            return i >= 0 && i < stack.size() ? stack.get(i) : LuaValue.NIL;
        }
    }

    @Implementation
    protected static void __staticInitializer__() {
    }

    // new state
    @Implementation
    protected long e() {
        long handle = HANDLES.incrementAndGet();
        STATES.put(handle, new Engine());
        return handle;
    }

    // the standard libraries are in every state
    @Implementation
    protected void a(long state) {
    }

    // loads and runs a script's text
    @Implementation
    protected int d(long state, String script) {
        return run(state, script);
    }

    @Implementation
    protected int c(long state, String script) {
        return run(state, script);
    }

    private static int run(long state, String script) {
        Engine engine = STATES.get(state);
        try {
            engine.globals.load(script, "script").call();
            return 0;
        } catch (LuaError e) {
            engine.stack.add(LuaValue.valueOf(String.valueOf(e.getMessage())));
            return 1;
        }
    }

    // pushes a global
    @Implementation
    protected void b(long state, String key) {
        Engine engine = STATES.get(state);
        engine.stack.add(engine.globals.get(key));
    }

    // pushes a string
    @Implementation
    protected void a(long state, String value) {
        STATES.get(state).stack.add(LuaValue.valueOf(value));
    }

    // protected call of the function below its nargs arguments
    @Implementation
    protected int b(long state, int nargs, int nresults) {
        Engine engine = STATES.get(state);
        int base = engine.stack.size() - nargs - 1;
        LuaValue function = engine.stack.get(base);
        LuaValue[] args = engine.stack.subList(base + 1, engine.stack.size()).toArray(new LuaValue[0]);
        engine.stack.subList(base, engine.stack.size()).clear();
        try {
            Varargs results = function.invoke(LuaValue.varargsOf(args));
            for (int i = 1; i <= nresults; i++) {
                engine.stack.add(results.arg(i));
            }
            return 0;
        } catch (LuaError e) {
            engine.stack.add(LuaValue.valueOf(String.valueOf(e.getMessage())));
            return 2;
        }
    }

    // string at an index (null unless a string or number)
    @Implementation
    protected String b(long state, int index) {
        LuaValue value = STATES.get(state).at(index);
        return value.isstring() ? value.tojstring() : null;
    }

    @Implementation
    protected double c(long state, int index) {
        return STATES.get(state).at(index).todouble();
    }

    // stack top
    @Implementation
    protected int c(long state) {
        return STATES.get(state).stack.size();
    }

    // sets the stack top
    @Implementation
    protected void a(long state, int top) {
        List<LuaValue> stack = STATES.get(state).stack;
        int size = top < 0 ? stack.size() + top + 1 : top;
        while (stack.size() > size) {
            stack.remove(stack.size() - 1);
        }
        while (stack.size() < size) {
            stack.add(LuaValue.NIL);
        }
    }

    // type at an index, in the C API's numbering
    @Implementation
    protected int d(long state, int index) {
        return STATES.get(state).at(index).type();
    }

    @Implementation
    protected String e(long state, int type) {
        return LuaValue.TYPE_NAMES[type];
    }

    // closes the state
    @Implementation
    protected void b(long state) {
        STATES.remove(state);
    }
}
