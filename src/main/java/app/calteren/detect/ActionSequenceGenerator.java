/*
 * Builds a randomly ordered list of three liveness actions: open mouth, blink, and one head action
 * chosen at random between nod and shake head. A single shared instance is created in the static
 * initialiser. Each call to generateActionSequence gives a new, independent order.
 */
package app.calteren.detect;

import com.pelnerex.ai.finance.solrevan.ActionStyle;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import kotlin.collections.CollectionsKt;

import org.jetbrains.annotations.NotNull;

/**
 * 动作序列生成器（单例）
 * 负责生成随机化的活体检测动作序列（打开嘴巴、眨眼 + 摇头/点头）
 */
public final class ActionSequenceGenerator{

    public static final ActionSequenceGenerator instance;

    @NotNull
    public final List<ActionStyle> generateActionSequence() {
        List<ActionStyle> sequence = new ArrayList<ActionStyle>();
        Random random = new Random();
        // 初始化动作类型列表：固定部分（打开嘴巴、眨眼）+ 随机部分（摇头/点头）
        ActionStyle[] actionTypes = new ActionStyle[]{
                ActionStyle.ACTION_OPEN_MOUTH, ActionStyle.ACTION_BLINK
        };
        // The list must be mutable because the head action is appended and then every entry is
        // removed while drawing.
        List<ActionStyle> actionTypeList = CollectionsKt.mutableListOf(actionTypes);
        // 为头部动作随机选择一种
        ActionStyle head = random.nextInt(2) == 1 ? ActionStyle.ACTION_NOD : ActionStyle.ACTION_SHAKE_HEAD;
        actionTypeList.add(head);
        // 从动作列表中随机抽取 3 个动作，组成最终序列
        for (int i = 0; i < 3; ++i) {
            // Drawing without replacement from exactly three entries gives a permutation. For
            // example, with the list [open mouth, blink, head], picks 2, 0, 0 on sizes 3, 2, 1
            // give head, open mouth, blink, and leave the list empty.
            int randomIndex = random.nextInt(actionTypeList.size());
            sequence.add(actionTypeList.remove(randomIndex));
        }
        return sequence;
    }

    static {
        instance = new ActionSequenceGenerator();
    }
}
