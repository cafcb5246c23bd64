// Stand-in for the Tingyun (NBS) APM agent, which no registry serves: the app calls its hooks; here they measure nothing.
package com.networkbench.agent.impl.instrumentation;

public final class NBSActionInstrumentation {
    private NBSActionInstrumentation() {}

    public static void onClickEventEnter(Object view) {}

    public static void onClickEventExit() {}

    public static void onLongClickEventEnter(Object view) {}

    public static void onLongClickEventExit() {}

    public static void onItemClickEnter(Object view, int position) {}

    public static void onItemClickExit() {}

    public static void onKeyDownAction(int keyCode) {}

    public static void onOptionsItemSelectedEnter(Object item) {}

    public static void onOptionsItemSelectedExit() {}

    public static void onMenuItemClickEnter(Object item) {}

    public static void onMenuItemClickExit() {}

    public static void setRowTagForList(Object holder, int position) {}
}
