Placeholder: stands in for the EON engine's data file shaders/UltraHDR_vs.glsl, which is not part of this project.
