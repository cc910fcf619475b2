package com.garvinix.template.views;

import java.util.ArrayList;
import java.util.List;

/**
 * Base for the screens' view models.
 */
public class BaseViewModel {

    public interface InterfaceViewModel {

        void onViewStart();

        void onViewResume();
    }

    /**
     * The task results arrive as Object: this keeps the elements of the given class.
     */
    public static <T> List<T> castList(Object object, Class<T> type) {
        List<T> list = new ArrayList<>();
        if (object instanceof List) {
            for (Object element : (List<?>) object) {
                if (type.isInstance(element)) list.add(type.cast(element));
            }
        }
        return list;
    }
}
