/*
 * Shared RxJava mapping step that hands each module list to the fragment's static update method,
 * then returns the same list so downstream steps see it unchanged.
 */
package app.workplace.fragment;

import com.drarezo.app.fragment.WorkplaceFragmentV2;

import io.reactivex.functions.Function;

import java.util.List;

public final class WorkplaceListFunction implements Function<List, List> {

    public static final WorkplaceListFunction INSTANCE = new WorkplaceListFunction();

    private WorkplaceListFunction() {
    }

    @Override
    public final List apply(List modules) throws Exception {
        WorkplaceFragmentV2.updateWorkplaceList(modules);
        return modules;
    }
}
