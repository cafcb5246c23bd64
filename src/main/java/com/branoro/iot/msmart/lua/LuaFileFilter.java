package com.branoro.iot.msmart.lua;

import java.io.File;
import java.io.FilenameFilter;

/**
 * The Lua file filter.
 */
public final class LuaFileFilter implements FilenameFilter {

	public LuaManager luaState;

	public LuaFileFilter(LuaManager luaState) {
		this.luaState = luaState;
	}

	// accepts ".lua" files whose name starts with "T", ignoring case
	@Override
	public boolean accept(File dir, String fileName) {
		String fileNameLT = fileName.toUpperCase();
		return fileNameLT.endsWith(".LUA") && fileNameLT.startsWith("T");
	}

}
