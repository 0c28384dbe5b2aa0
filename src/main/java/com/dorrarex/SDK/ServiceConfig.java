package com.dorrarex.SDK;

/**
 * The SDK's settings as the service last received them.
 */
public class ServiceConfig {
}
