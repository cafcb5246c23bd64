package h.i0.n0.constants

/**
 * 常量
 */
const val LIMIT = 2000
