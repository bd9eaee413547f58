/*
 * Bundles a BaseBean with its label, its name and a prototype flag in public fields that the
 * constructor fills, with no logic of its own.
 */
package com.ti.msp430.USS.DesignCenter;

import com.ti.msp430.BaseBeans.BaseBean;

public class PendingBean
{	
	/* Member Variables */
	public BaseBean pendingBean;
	public String pendingBeanLabel;
	public String pendingBeanName;
	public boolean pendingFromPrototypeInfo;
	
	/* Member Functions */
	public PendingBean(BaseBean bean, String beanLabel, String beanName, boolean prototype)
	{
		// Each argument is stored exactly as passed, with no null check or validation.
		this.pendingBean = bean;
		this.pendingBeanLabel = beanLabel;
		this.pendingBeanName = beanName;
		this.pendingFromPrototypeInfo = prototype; 
	}
}
