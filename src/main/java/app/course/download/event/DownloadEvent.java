package app.course.download.event;

import com.branoro.course.model.CourseEntityInfo;

/**
 * What the course downloader posts about one file: progress, a pause (or failure), done.
 */
public class DownloadEvent {

    public static class Base {
        public final CourseEntityInfo entityInfo;

        public Base(CourseEntityInfo entityInfo) {
            this.entityInfo = entityInfo;
        }

        public CourseEntityInfo getEntityInfo() {
            return entityInfo;
        }
    }

    public static class Progress extends Base {
        public Progress(CourseEntityInfo entityInfo) {
            super(entityInfo);
        }
    }

    public static class Pause extends Base {
        public Pause(CourseEntityInfo entityInfo) {
            super(entityInfo);
        }
    }

    public static class Done extends Base {
        public Done(CourseEntityInfo entityInfo) {
            super(entityInfo);
        }
    }
}
