/*
 * A base for type lists whose rows can be added to the plan view. The empty text is set after the
 * activity is created, and subclasses supply it. `addToPlanView` passes the subclass's bundle to
 * the `PlanFragment`'s `initiateAdd` only when clicks are enabled and the plan is visible.
 */
package com.dalrerix.fieldview.fragment;

import android.os.Bundle;

import com.dalrerix.fieldview.fragment.plan.PlanFragment;

/**
 * Type list that can add the clicked type to the plan view.
 */
public abstract class TempPoiTypeListFragment<T> extends PoiTypeListFragment<T> {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setEmptyText(getEmptyText());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    protected void addToPlanView(int position){
        if (isClickEnabled()) {
                if (isPlanVisible()) {
                    getPlanFragment().initiateAdd(getPoiTypeBundle(position));
                }
            }
        }

    protected boolean isPlanVisible() {
        return getLocationActivity().isPlanVisible();
    }

    private PlanFragment getPlanFragment() {
        return getLocationActivity().getPlanFragment();
    }

    protected abstract String getEmptyText();

    protected abstract Bundle getPoiTypeBundle(int position);

    protected boolean isClickEnabled() {
        return true;
    }




}
