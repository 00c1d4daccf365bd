/*
 * Pairs a side string with a properties string in two public, mutable fields.
 */
package me.antonio.noack.moblocks.blocks;

public class XBlockFace {

    public String side, properties;

    public XBlockFace(String side, String properties){
        this.side = side;
        this.properties = properties;
    }

}
