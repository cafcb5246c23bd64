package com.drarezo.im.api.manager;

import com.drarezo.im.api.manager.SqManager;
import java.util.concurrent.atomic.AtomicInteger;

public interface SqManager {
    int generateSq();
}
