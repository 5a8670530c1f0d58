/*
 * Subclasses the AndroidX FileProvider without adding or overriding any behaviour.
 */
package com.welbetec.application;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
