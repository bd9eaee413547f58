package com.ti.msp430.BaseBeans;

import com.ti.msp430.USS.DesignCenter.Connection;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * Base of every component placed in the design center: a named, serializable
 * bean that keeps the connections that start at it.
 */
public class BaseBean implements Serializable {

    private static final long serialVersionUID = 1L;
    private String name;
    private ArrayList<Connection> connections = new ArrayList<Connection>();

    public BaseBean() {
        name = getClass().getSimpleName();
    }

    public String getName() {
        return name;
    }

    /** Adds a connection that starts at this bean; false when it is already there. */
    public boolean addConnection(Connection c) {
        if (connections.contains(c)) {
            return false;
        }
        return connections.add(c);
    }

    public void deleteConnection(Connection c) {
        connections.remove(c);
    }

    public ArrayList<Connection> getConnections() {
        return connections;
    }

    /** True when only one instance of the bean may be placed. */
    public boolean IsSingleton() {
        return false;
    }
}
