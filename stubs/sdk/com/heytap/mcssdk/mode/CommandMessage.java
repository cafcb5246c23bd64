// Stand-in for the OPPO (HeyTap) push SDK (not served by a registry): the CommandMessage the SDK hands on; the
// app reads none of its fields.
package com.heytap.mcssdk.mode;

import java.io.Serializable;

public class CommandMessage implements Serializable {
}
