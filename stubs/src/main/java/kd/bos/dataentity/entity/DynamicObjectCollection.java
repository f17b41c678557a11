/*
 * Stand-in of the host platform (not part of the product): the rows a QueryServiceHelper query returns.
 */
package kd.bos.dataentity.entity;

import java.util.ArrayList;

/**
 * A list of data objects.
 */
public class DynamicObjectCollection extends ArrayList<DynamicObject> {

    private static final long serialVersionUID = 1L;
}
