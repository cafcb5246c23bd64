package com.branoro.iot.msmart.lua.cache;

import com.branoro.iot.msmart.common.utils.SdkLogger;

public final class LuaState {

	public static final String TAG = "LuaState";

	public long nativeState;


	public static int LUA_GLOBALSINDEX = -10002;
	public static int LUA_REGISTRYINDEX = -10000;
	public static int INDEX_TOP = -1;

	public static int TYPE_NIL = 0;
	public static int TYPE_BOOLEAN = 1;
	public static int TYPE_LIGHTUSERDATA = 2;
	public static int TYPE_NUMBER = 3;
	public static int TYPE_STRING = 4;
	public static int TYPE_TABLE = 5;
	public static int TYPE_FUNCTION = 6;
	public static int TYPE_USERDATA = 7;
	public static int TYPE_THREAD = 8;

	static {
		System.loadLibrary("msmartsdk");
	}

	// creates a new native state
	private native long e();
	// loads the given data, 0 on success
	private native int d(long L, String fileName);
	// loads the given script, 0 on success
	private native int c(long L, String script);
	// number at the stack index
	private native double c(long L, int index);
	// pushes the global with the given name
	private native void b(long L, String key);

	// type of the value at the stack index
	private native int d(long L, int index);
	// name of the given type
	private native String e(long L, int type);

	// opens the standard libraries
	private native void a(long L);
	// closes the state
	private native void b(long L);
	// stack top
	private native int c(long L);
	// string at the stack index
	private native String b(long L, int index);
	// protected call, 0 on success
	private native int b(long L, int nargs, int nResults);
	private native void a(long L, int index, int valueIndx);
	// sets the stack top
	private native void a(long L, int idx);
	// pushes the given string
	private native void a(long L, String name);

    public final boolean loadFile(String fileName)  {
        nativeState = e();
        a(nativeState);
        return d(nativeState, fileName) == 0;
    }

	public final boolean loadString(String script) {
		nativeState = e();
		a(nativeState);
		return c(nativeState, script) == 0;
	}

	private double toNumber(int index) {
		return c(nativeState, index);
	}

	public final void getGlobal(String key) {
		b(nativeState, key);
	}

	private void setTableField(int index, int key) {
		a(nativeState, index, key);
	}

	private int getTop() {
		return c(nativeState);
	}

	private int typeOf(int index) {
		return d(nativeState, index);
	}

	private String typeName(int type) {
		return e(nativeState, type);
	}

	private String dumpStack() {
		int top = getTop();
		StringBuilder builder = new StringBuilder();
		for (int i = 1; i <= top; i++) {
			int type = typeOf(i);
			builder.append(i).append(": ").append(typeName(type));

			// 3: number, 4: string
			if (type == 3) {
				builder.append(" = ").append(toNumber(i));
			} else if (type == 4) {
				builder.append(" = '").append(getString(i)).append("'");
			}
			builder.append("\n");
		}

		return builder.toString();
	}

	public final void setGlobal(String valueStr) {
		a(nativeState, valueStr);
	}

	public final boolean call(int nArgs, int nResults){
		return b(nativeState, 1, 1) == 0;
	}

	public final String getString(int index) {
		return b(nativeState, index);
	}

	public final void pop(int nCount){
		a(nativeState, 1);
	}

	public final void printStack() {
		SdkLogger.logError(TAG, dumpStack());
	}

	private void release(){
		b(nativeState);
	}

	@Override
	public final void finalize() throws Throwable {
		if (this.nativeState != 0) {
			b(this.nativeState);
		}
		super.finalize();
	}
}
