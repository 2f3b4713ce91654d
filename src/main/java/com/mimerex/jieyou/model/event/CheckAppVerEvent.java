/*
 * Declares no fields or methods, so an instance carries nothing beyond its type.
 */
package com.mimerex.jieyou.model.event;

public class CheckAppVerEvent {
}
