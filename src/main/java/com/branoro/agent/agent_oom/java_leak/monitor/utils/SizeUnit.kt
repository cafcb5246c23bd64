/*
 * Converts a size given in bytes, kilobytes or megabytes into any of those three units, using 1024
 * as the step between neighbouring units and always returning a Float. Each source unit is a
 * singleton in a sealed hierarchy, so the caller picks the source unit by object and the target
 * unit by method, e.g. SizeUnit.KB.toMB(2048) gives 2.0. The Int and Long overloads compute the
 * same result for equal values.
 */
package com.branoro.agent.agent_oom.java_leak.monitor.utils

sealed class SizeUnit{
    //字节
    object BYTE: SizeUnit() {
        override fun toByte(value:Int):Float {
            return value.toFloat()
        }
        override fun toByte(value:Long):Float {
            return value.toFloat()
        }
        override fun toKB(value:Int): Float {
            return value /1024f
        }
        override fun toKB(value:Long): Float {
            return value /1024f
        }
        override fun toMB(value:Int): Float {
            // Divides twice by 1024, so e.g. 3145728 bytes becomes 3072.0 and then 3.0.
            return value /1024f /1024f
        }
        override fun toMB(value:Long): Float {
            return value /1024f /1024f
        }
    }

    //千字节
    object KB: SizeUnit() {

        override fun toByte(value:Int):Float {

            return value *1024f
        }

        override fun toByte(value:Long):Float {
            return value *1024f
        }

        override fun toKB(value:Int): Float {
            return value.toFloat()
        }

        override fun toKB(value:Long): Float {
            return value.toFloat()
        }

        override fun toMB(value:Int): Float {
            return value /1024f
        }

        override fun toMB(value:Long): Float {
            return value /1024f
        }
    }

    //兆字节
    object MB: SizeUnit() {
        override fun toByte(value:Int):Float {
            // The Float literal promotes value to Float before multiplying, so a large Int such as
            // 4096 gives 4294967296.0 without Int overflow, though a Float holds only about seven
            // significant digits.
            return value *1024f *1024f
        }

        override fun toByte(value:Long):Float {
            return value *1024f *1024f
        }

        override fun toKB(value:Int): Float {
            return value *1024f
        }
        override fun toKB(value:Long): Float {
            return value *1024f
        }

        override fun toMB(value:Int): Float {
            return value.toFloat()
        }

        override fun toMB(value:Long): Float {
            return value.toFloat()
        }
    }
    /**
     * Every unit object must implement all six; each pair differs only in its input type.
     */
    abstract fun toByte(value:Int):Float
    abstract fun toByte(value:Long):Float
    abstract fun toKB(value:Int): Float
    abstract fun toKB(value:Long): Float
    abstract fun toMB(value:Int): Float
    abstract fun toMB(value:Long): Float
}
