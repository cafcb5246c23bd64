/*
 * Lists two ARM ABIs and an UNKNOWN constant, three values in all.
 */
package com.networkbench.agent.impl.base

enum class Abi {
    ARMEABI_V7A,
    ARM64_V8A,
    UNKNOWN
}
