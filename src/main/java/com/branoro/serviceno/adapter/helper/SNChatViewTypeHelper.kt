/*
 * Turns a push message into the view-type code that SNChatViewHolderBuilder.build uses to choose a
 * row layout. Text and image messages get a code whose sign gives the bubble side. MIKA messages
 * pass their own itemType through unchanged. Card messages are split by how many items their
 * collection holds.
 */
package com.branoro.serviceno.adapter.helper

import android.text.TextUtils
import com.branoro.serviceno.info.ServicePushInfo

object SNChatViewTypeHelper {


    /**
     * 返回列表中每条对应的类型
     * @param message
     * @return
     */
    fun getViewType(message: ServicePushInfo?): Int {
        // A null message falls back to the unknown code, 99, which build shows with the notice
        // layout.
        if (message == null) {
            return  VIEW_TYPE_UNKNOWN  /*未定义消息*/
        }
        // Text gives ±100 and img gives ±101, negative when isSend is true, so sent messages use
        // the right-hand cell.
        return when(message.pushType){
            "text" ->{ if (message.isSend) -100 else +100 }
            "img" -> {
                if (message.isSend) -101 else +101 }
            "MIKA" ->{ message.itemType }
            "imgtext", "h5_imgtext" ->{
                val contents = message.msgCollection
                if (contents != null && contents.isNotEmpty()){
                    if (contents.size == 1){
                        /*文本:图文待办*/
                        if (!TextUtils.isEmpty(message.sourceType)){
                            // A single card with a sourceType and no imgurlB becomes a to-do item;
                            // any other single card is a single-message card.
                            val card = contents.elementAt(0)
                            if (TextUtils.isEmpty(card.imgurlB)){
                                return VIEW_TYPE_TODO
                            }
                        }
                        VIEW_TYPE_SINGLE /*消息卡片,单条消息*/
                    }else{
                        VIEW_TYPE_MULTI  /*消息卡片,多条消息*/
                    }
                }else {
                    // A null or empty collection gives the unknown code instead of a card.
                    VIEW_TYPE_UNKNOWN
                }
            }
            else ->  VIEW_TYPE_UNKNOWN//未定义消息
        }
    }
}
