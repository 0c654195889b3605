/*
 * Holds a PowerController with a connectivity state starting at UNKNOWN and a cancel flag starting
 * false. The getters and setters do no locking of their own.
 */
package jp.co.welrirel.bsfw.serversync.service;

class ServiceStateHolder {

    final PowerController service;
    
    private ConnectivityState state;
    private boolean cancelled;

    ServiceStateHolder(PowerController service) 
    {
        this.service = service;
        state = ConnectivityState.UNKNOWN;
        cancelled = false;
    }

    ConnectivityState getState()
    {
        return state;
    }

    void setState(ConnectivityState state)
    {
        this.state = state;
    }

    void setCancelled(boolean cancelled)
    {
        this.cancelled = cancelled;
    }

    boolean isCancelled() 
    {
        return cancelled;
    }
}
