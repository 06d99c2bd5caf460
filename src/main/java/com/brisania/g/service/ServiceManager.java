/*
 * Declares an empty class with no fields, constructors or methods.
 */
package com.brisania.g.service;

public class ServiceManager {
}
