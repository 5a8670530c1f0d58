// Stand-in for autoimageslider (com.smarteist.autoimageslider), written for this project.
package com.smarteist.autoimageslider;

/** How SliderView brings in the next page. FADETRANSFORMATION fades it in. */
public enum SliderAnimations {
    FADETRANSFORMATION
}
