package raft.karga.core;

import java.io.Serializable;

/**
 * base class for bot clients.
 */
public abstract class Bot extends KObject implements Serializable
{
    /**
     * needed because Access, which is Serializable, carries a Bot field.
     */
    private static final long serialVersionUID = 1L;

    public Bot(String name)
    {
        super(name);
    }// end Bot
}// end Bot
