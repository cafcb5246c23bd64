/*
 * Provides five lookup tables that turn a SidType constant into a small case number for switch
 * statements. Each table is indexed by the constant's ordinal and sized to the number of SidType
 * constants. All five hold the same mapping: SN_AID 1, GROUP_AID 2, FILE_TRANSFER 3, GROUP_NOTICE
 * 4, SERVICE_NO 5, GROUPCHAT 6 and CONTACT 7.
 */
package app.session.adapter;

import com.drarezo.im.api.type.SidType;

// Ordinal-to-case tables used by switches over SidType.
public final class SidTypeSwitchMap {
    /**
     * Any SidType not assigned below keeps the value 0 that a new int array starts with, and 0 is
     * none of the case numbers 1 to 7 used here.
     */
    public static final int[] $SwitchMap$com$drarezo$im$api$type$SidType = new int[SidType.values().length];
    /**
     * Declared blank final, so Java requires each of these to be assigned exactly once in the
     * static block before class initialization finishes.
     */
    public static final int[] $SwitchMap$com$drarezo$im$api$type$SidType$;
    public static final int[] $SwitchMap$com$drarezo$im$api$type$SidType$$;
    public static final int[] $SwitchMap$com$drarezo$im$api$type$SidType$$$;
    public static final int[] $SwitchMap$com$drarezo$im$api$type$SidType$$$$;

    static {
        // For example, reading this table at SidType.GROUPCHAT.ordinal() yields 6, whatever that
        // ordinal happens to be.
        $SwitchMap$com$drarezo$im$api$type$SidType[SidType.SN_AID.ordinal()] = 1;
        $SwitchMap$com$drarezo$im$api$type$SidType[SidType.GROUP_AID.ordinal()] = 2;
        $SwitchMap$com$drarezo$im$api$type$SidType[SidType.FILE_TRANSFER.ordinal()] = 3;
        $SwitchMap$com$drarezo$im$api$type$SidType[SidType.GROUP_NOTICE.ordinal()] = 4;
        $SwitchMap$com$drarezo$im$api$type$SidType[SidType.SERVICE_NO.ordinal()] = 5;
        $SwitchMap$com$drarezo$im$api$type$SidType[SidType.GROUPCHAT.ordinal()] = 6;
        $SwitchMap$com$drarezo$im$api$type$SidType[SidType.CONTACT.ordinal()] = 7;
        // Built the same way as the first table, with identical entries; the remaining tables
        // repeat this.
        $SwitchMap$com$drarezo$im$api$type$SidType$ = new int[SidType.values().length];
        $SwitchMap$com$drarezo$im$api$type$SidType$[SidType.SN_AID.ordinal()] = 1;
        $SwitchMap$com$drarezo$im$api$type$SidType$[SidType.GROUP_AID.ordinal()] = 2;
        $SwitchMap$com$drarezo$im$api$type$SidType$[SidType.FILE_TRANSFER.ordinal()] = 3;
        $SwitchMap$com$drarezo$im$api$type$SidType$[SidType.GROUP_NOTICE.ordinal()] = 4;
        $SwitchMap$com$drarezo$im$api$type$SidType$[SidType.SERVICE_NO.ordinal()] = 5;
        $SwitchMap$com$drarezo$im$api$type$SidType$[SidType.GROUPCHAT.ordinal()] = 6;
        $SwitchMap$com$drarezo$im$api$type$SidType$[SidType.CONTACT.ordinal()] = 7;
        $SwitchMap$com$drarezo$im$api$type$SidType$$ = new int[SidType.values().length];
        $SwitchMap$com$drarezo$im$api$type$SidType$$[SidType.SN_AID.ordinal()] = 1;
        $SwitchMap$com$drarezo$im$api$type$SidType$$[SidType.GROUP_AID.ordinal()] = 2;
        $SwitchMap$com$drarezo$im$api$type$SidType$$[SidType.FILE_TRANSFER.ordinal()] = 3;
        $SwitchMap$com$drarezo$im$api$type$SidType$$[SidType.GROUP_NOTICE.ordinal()] = 4;
        $SwitchMap$com$drarezo$im$api$type$SidType$$[SidType.SERVICE_NO.ordinal()] = 5;
        $SwitchMap$com$drarezo$im$api$type$SidType$$[SidType.GROUPCHAT.ordinal()] = 6;
        $SwitchMap$com$drarezo$im$api$type$SidType$$[SidType.CONTACT.ordinal()] = 7;
        $SwitchMap$com$drarezo$im$api$type$SidType$$$ = new int[SidType.values().length];
        $SwitchMap$com$drarezo$im$api$type$SidType$$$[SidType.SN_AID.ordinal()] = 1;
        $SwitchMap$com$drarezo$im$api$type$SidType$$$[SidType.GROUP_AID.ordinal()] = 2;
        $SwitchMap$com$drarezo$im$api$type$SidType$$$[SidType.FILE_TRANSFER.ordinal()] = 3;
        $SwitchMap$com$drarezo$im$api$type$SidType$$$[SidType.GROUP_NOTICE.ordinal()] = 4;
        $SwitchMap$com$drarezo$im$api$type$SidType$$$[SidType.SERVICE_NO.ordinal()] = 5;
        $SwitchMap$com$drarezo$im$api$type$SidType$$$[SidType.GROUPCHAT.ordinal()] = 6;
        $SwitchMap$com$drarezo$im$api$type$SidType$$$[SidType.CONTACT.ordinal()] = 7;
        $SwitchMap$com$drarezo$im$api$type$SidType$$$$ = new int[SidType.values().length];
        $SwitchMap$com$drarezo$im$api$type$SidType$$$$[SidType.SN_AID.ordinal()] = 1;
        $SwitchMap$com$drarezo$im$api$type$SidType$$$$[SidType.GROUP_AID.ordinal()] = 2;
        $SwitchMap$com$drarezo$im$api$type$SidType$$$$[SidType.FILE_TRANSFER.ordinal()] = 3;
        $SwitchMap$com$drarezo$im$api$type$SidType$$$$[SidType.GROUP_NOTICE.ordinal()] = 4;
        $SwitchMap$com$drarezo$im$api$type$SidType$$$$[SidType.SERVICE_NO.ordinal()] = 5;
        $SwitchMap$com$drarezo$im$api$type$SidType$$$$[SidType.GROUPCHAT.ordinal()] = 6;
        $SwitchMap$com$drarezo$im$api$type$SidType$$$$[SidType.CONTACT.ordinal()] = 7;
    }
}
