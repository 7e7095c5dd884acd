package raft.karga.core;

/**
 * Marker annotation.
 */
public @interface nokilavuz
{

}
