/*
 * Records one property edit on a bean in a BeanBox so that it can be undone and redone. It holds
 * two maps of property name to value, one from before the edit and one from after. Each undo or
 * redo first writes one of those maps onto the wrapped bean through its introspected setters. It
 * then deletes or re-creates the connections in connList, and finally refreshes the DesignCenter
 * UI.
 */
package com.ti.msp430.USS.DesignCenter;

import com.ti.msp430.BaseBeans.BaseBean;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class UndoablePropertyEdit extends AbstractUndoableEdit 
{

    private static final long serialVersionUID = 1L;

    private BeanBox bb;

    private DcBeanWrapper wrapper;

    private Map before;

    private Map after;

    /**
     * Connections the edit removed. Each undo and redo overwrites these entries in place, so the
     * list always refers to the connection objects currently held by the BeanBox.
     */
    private List connList;

    public UndoablePropertyEdit(BeanBox bb, DcBeanWrapper wrapper,
            Map before, Map after,List connList) 
    {
        this.bb = bb;
        this.wrapper = wrapper;
        this.before = before;
        this.after = after;
        this.connList = connList;
    }

    @Override
    public String getPresentationName() 
    {        
        return "property edit";
    }

    private void redoConnections()
    {
        if (this.connList == null)
        {
            return;
        }
        
        for (int index=0; index<connList.size(); index++)
        {
            Connection conn = (Connection)connList.get(index);
            // Undo creates new connection objects, so each stored entry is swapped for the
            // BeanBox's current instance before the selection is built from this list.
            conn = bb.getCurrentConnection(conn);
            connList.set(index, conn);
        }

        // select the connections and delete them
        bb.setSelection(connList);
        // Deletion works on the selection, so setSelection must run first. It replaces whatever
        // the user had selected.
        bb._deleteSelection();
    }

    private void undoConnections()
    {
        if (this.connList == null)
        {
            return;
        }
        
        for (int index=0; index<connList.size(); index++)
        {
            Connection oldConn = (Connection)connList.get(index);
            
            if (oldConn == null)
            {
                continue;
            }
            
            // The return value is not used; the endpoints below are read from the stored
            // connection.
            bb.getCurrentConnection(oldConn);
            
            EndPoint srcEP = oldConn.getSourceEP();
            EndPoint tgtEP = oldConn.getTargetEP();

            // update source and target DcBeanWrappers
            Connection newConn = bb.hookup(srcEP, tgtEP, oldConn);

            if (newConn != null)
            {
                // rebuild routing points
                newConn.setCoords(newConn.readCoords());
                newConn.rebuildGraphicalConnection(bb, srcEP, tgtEP);
            }
            
            connList.set(index, newConn);
        }
        
        bb.deselectAll();
        bb.repaint();

        // update the user interface
        DesignCenter.updateUIItems();
    }
    
    private void updateProperties(Map propMap,BaseBean bean)
    {
        try 
        {
            PropertyDescriptor [] descs;
            descs = Introspector.getBeanInfo(bean.getClass()).getPropertyDescriptors();

            // retrieve property name from key set
            Set propNames = propMap.keySet();

            for (Iterator iter = propNames.iterator(); iter.hasNext();) 
            {
                String propName = (String)iter.next();

                Object[] param = new Object[1];
                // The value is wrapped as the single argument for the setter.
                param[0] = propMap.get(propName);
                
                // match property
                boolean match = false;
                for (int k=0; k<descs.length; k++)
                {
                    // A key with no matching property is ignored. Any exception from introspection
                    // or invoke stops the remaining keys and is only printed.
                    if (descs[k].getName().equals(propName))
                    {
                        descs[k].getWriteMethod().invoke(bean, param);
                        match = true;
                        break;
                    }
                }
            }            

        } catch (Exception e) 
        {
            e.printStackTrace();
        }
    }

    @Override
    public void redo() throws CannotRedoException 
    {
        // The superclass throws CannotRedoException before anything is changed if the edit cannot
        // be redone.
        super.redo();
        updateProperties(after,wrapper.getBean());
        redoConnections();
        DesignCenter.updateUIItems();
    }

    @Override
    public void undo() throws CannotUndoException 
    {
        super.undo();
        // Old values are restored first, and then the removed connections are hooked up again.
        updateProperties(before,wrapper.getBean());
        undoConnections();
        DesignCenter.updateUIItems();        
    }

}
