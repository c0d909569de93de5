Placeholder: stands in for the EON engine's data file shaders/UltraHDR_ps.glsl, which is not part of this project.
