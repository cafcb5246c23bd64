/*
 * Wraps a CourseEntityInfo in an item whose subclass marks its kind: zip, plain or unknown. The
 * three subclasses add no fields or behaviour, so code that needs the kind must tell them apart by
 * class. getInfo returns the wrapped info the same way for all of them.
 */
package app.sdk.course.item;

import com.branoro.course.model.CourseEntityInfo;

public class CourseEntityItems {

    public static class CourseEntityItem{

        public CourseEntityInfo info;

        public CourseEntityItem(CourseEntityInfo info){
            this.info = info;
        }

        public CourseEntityInfo getInfo() {
            return info;
        }
    }

    public static class ZipCourseItem extends CourseEntityItem{

        public ZipCourseItem(CourseEntityInfo info){
            super(info);
        }
    }

    public static class PlainCourseItem extends CourseEntityItem{

        public PlainCourseItem(CourseEntityInfo info){
            super(info);
        }
    }

    public static class UnknownCourseItem extends CourseEntityItem{

        public UnknownCourseItem(CourseEntityInfo info){
            super(info);
        }
    }

}
