package com.drarezo.coco;

/** The kinds of CoCo task a chat can create (its "taskType" in the task page's data). */
public enum TaskType {
    Mission,
    Schedule,
    Meeting,
    Space
}
