#!/bin/sh
# Starts the app: the stand-in server (stubs/), then the launcher under Robolectric, its host
# here, as the seeded user of the token given (default token-ada). Prints the texts on the screen
# and draws it to target/start.png where Robolectric's native graphics load (Linux x86_64).
# Usage: sh tools/start.sh [token]
MODE=LEGACY
if [ "$(uname -s)-$(uname -m)" = "Linux-x86_64" ]; then MODE=NATIVE; fi
exec mvn -q -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false \
  -Dstart.token="${1:-token-ada}" -Drobolectric.graphicsMode=$MODE
