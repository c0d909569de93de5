Placeholder: stands in for the EON engine's data file scripts/events.js, which is not part of this project.
