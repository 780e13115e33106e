/*
 * An empty class: it declares no fields, constructors or methods.
 */
package com.renvalor.entity;

public class GCThreshold {
}
