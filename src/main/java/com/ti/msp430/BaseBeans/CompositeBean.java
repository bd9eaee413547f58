package com.ti.msp430.BaseBeans;

import java.util.ArrayList;

/**
 * The top-level model of a design: the beans placed in it.
 */
public class CompositeBean extends BaseBean {

    private static final long serialVersionUID = 1L;
    private ArrayList<BaseBean> beans = new ArrayList<BaseBean>();

    public void addBean(BaseBean bean) {
        beans.add(bean);
    }

    public void removeBean(BaseBean bean) {
        beans.remove(bean);
    }

    public ArrayList<BaseBean> getBeans() {
        return beans;
    }
}
