/*
 * Empty Serializable base type that the data beans here extend.
 */
package com.mimerex.jieyou.model.databean;

import java.io.Serializable;

public class BaseBean implements Serializable
{
}
