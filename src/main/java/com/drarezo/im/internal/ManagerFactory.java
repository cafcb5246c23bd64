/*
 * Creates and caches one manager implementation per manager interface, keyed by the interface's
 * fully qualified class name. getManager looks that name up in a concurrent map. On a miss it asks
 * createManagerImpl to build the matching Impl class and stores the result only when one was
 * built. registerManager and unregisterManager let callers put any object under any name or remove
 * it. A registered object is returned by getManager instead of a built default, and after
 * unregistering, the next getManager call builds a fresh instance.
 */
package com.drarezo.im.internal;

import com.drarezo.im.api.manager.AndroidManager;
import com.drarezo.im.api.manager.AudioManager;
import com.drarezo.im.api.manager.ChatManager;
import com.drarezo.im.api.manager.EventManager;
import com.drarezo.im.api.manager.FileManager;
import com.drarezo.im.api.manager.GroupManager;
import com.drarezo.im.api.manager.LogManager;
import com.drarezo.im.api.manager.MessageManager;
import com.drarezo.im.api.manager.MmkvManager;
import com.drarezo.im.api.manager.NonTraceManager;
import com.drarezo.im.api.manager.SessionManager;
import com.drarezo.im.api.manager.SettingManager;
import com.drarezo.im.api.manager.SidManager;
import com.drarezo.im.api.manager.SqManager;
import com.drarezo.im.api.manager.TidManager;
import com.drarezo.im.api.manager.TrafficManager;
import com.drarezo.im.api.manager.UserManager;
import com.drarezo.im.api.utils.ImTextUtils;
import com.drarezo.im.impl.AndroidManagerImpl;
import com.drarezo.im.impl.AudioManagerImpl;
import com.drarezo.im.impl.ChatManagerImpl;
import com.drarezo.im.impl.EventManagerImpl;
import com.drarezo.im.impl.FileManagerImpl;
import com.drarezo.im.impl.GroupManagerImpl;
import com.drarezo.im.impl.LogManagerImpl;
import com.drarezo.im.impl.MessageManagerImpl;
import com.drarezo.im.impl.MmkvManagerImpl;
import com.drarezo.im.impl.NonTraceManagerImpl;
import com.drarezo.im.impl.SessionManagerImpl;
import com.drarezo.im.impl.SettingManagerImpl;
import com.drarezo.im.impl.SidManagerImpl;
import com.drarezo.im.impl.SqManagerImpl;
import com.drarezo.im.impl.TidManagerImpl;
import com.drarezo.im.impl.TrafficManagerImpl;
import com.drarezo.im.impl.UserManagerImpl;

import java.util.concurrent.ConcurrentHashMap;

public class ManagerFactory {
    /**
     * Keys are class names and values are manager instances. Values reach callers through an
     * unchecked cast to the requested type, so an object registered under an interface's name must
     * implement that interface, or the caller gets a ClassCastException where it uses the result.
     */
    public static final ConcurrentHashMap<String, Object> managerCache = new ConcurrentHashMap<>();

    /**
     * Each name comes from Class.getName, the same string getManager derives from its argument, so
     * a lookup by interface matches the branch for that interface.
     */
    public static final String sidManagerName = SidManager.class.getName();
    public static final String groupManagerName = GroupManager.class.getName();
    public static final String chatManagerName = ChatManager.class.getName();
    public static final String messageManagerName = MessageManager.class.getName();
    public static final String eventManagerName = EventManager.class.getName();
    public static final String fileManagerName = FileManager.class.getName();
    public static final String audioManagerName = AudioManager.class.getName();
    public static final String sqManagerName = SqManager.class.getName();

    public static final String userManagerName = UserManager.class.getName();
    public static final String settingManagerName = SettingManager.class.getName();
    public static final String tidManagerName = TidManager.class.getName();

    public static final String trafficManagerName = TrafficManager.class.getName();
    public static final String sessionManagerName = SessionManager.class.getName();
    public static final String logManagerName = LogManager.class.getName();
    public static final String androidManagerName = AndroidManager.class.getName();

    public static final String nonTraceManagerName = NonTraceManager.class.getName();
    public static final String mmkvManagerName = MmkvManager.class.getName();

    /**
     * Compares the name against each constant in turn and builds a new Impl for the first match.
     * Every call creates a fresh object, so callers that want one shared instance go through
     * getManager.
     */
    public static <T> T createManagerImpl(String clazzName) {
        if (ImTextUtils.equals(clazzName, sidManagerName)) {
            return (T) new SidManagerImpl();
        } else if (ImTextUtils.equals(clazzName, groupManagerName)) {
            return (T) new GroupManagerImpl();
        } else if (ImTextUtils.equals(clazzName, chatManagerName)) {
            return (T) new ChatManagerImpl();
        } else if (ImTextUtils.equals(clazzName, messageManagerName)) {
            return (T) new MessageManagerImpl();
        } else if (ImTextUtils.equals(clazzName, eventManagerName)) {
            return (T) new EventManagerImpl();
        } else if (ImTextUtils.equals(clazzName, fileManagerName)) {
            return (T) new FileManagerImpl();
        } else if (ImTextUtils.equals(clazzName, audioManagerName)) {
            return (T) new AudioManagerImpl();
        } else if (ImTextUtils.equals(clazzName, sqManagerName)) {
            return (T) new SqManagerImpl();
        } else if (ImTextUtils.equals(clazzName, userManagerName)) {
            return (T) new UserManagerImpl();
        }  else if (ImTextUtils.equals(clazzName, settingManagerName)) {
            return (T) new SettingManagerImpl();
        } else if (ImTextUtils.equals(clazzName, tidManagerName)) {
            return (T) new TidManagerImpl();
        } else if (ImTextUtils.equals(clazzName, trafficManagerName)) {
            return (T) new TrafficManagerImpl();
        } else if (ImTextUtils.equals(clazzName, sessionManagerName)) {
            return (T) new SessionManagerImpl();
        } else if (ImTextUtils.equals(clazzName, logManagerName)) {
            return (T) new LogManagerImpl();
        }  else if (ImTextUtils.equals(clazzName, androidManagerName)) {
            return (T) new AndroidManagerImpl();
        }  else if (ImTextUtils.equals(clazzName, nonTraceManagerName)) {
            return (T) new NonTraceManagerImpl();
        } else if (ImTextUtils.equals(clazzName, mmkvManagerName)) {
            return (T) new MmkvManagerImpl();
        }

        // Reached when no constant matches. For example, getManager(String.class) ends here, gets
        // null back and caches nothing.
        return null;
    }

    /**
     * Returns the cached instance for the class, building and caching one on first use;
     * managerClazz must not be null, since getName is called on it.
     */
    public static <T> T getManager(Class<T> managerClazz) {
        String managerName = managerClazz.getName();
        T manage = (T) managerCache.get(managerName);
        if (manage == null) {
            manage = createManagerImpl(managerName);
            // ConcurrentHashMap rejects null values, so without this check an interface with no
            // Impl would throw NullPointerException instead of returning null. A null result
            // leaves the map unchanged, so the next call tries to build again.
            if (manage != null) {
                managerCache.put(managerName, manage);
            }
        }
        return manage;
    }

    /**
     * Stores or replaces the entry; ConcurrentHashMap throws NullPointerException for a null name
     * or manager. To override a default, the name must equal the interface's getName, for example
     * the value of sessionManagerName.
     */
    public static void registerManager(String name, Object manager) {
        managerCache.put(name, manager);
    }

    /**
     * Removing an absent name does nothing. Removing a name that has a default Impl means the next
     * getManager call for it builds a new instance.
     */
    public static void unregisterManager(String name) {
        managerCache.remove(name);
    }
}
