#!/bin/sh
# Starts the app: the stand-in server (stubs/), then the launcher under Robolectric, its host
# here, as the seeded user of the token given (default token-ada), or afresh from a registration
# link (--link), which opens the login. Prints the texts on the screen and draws it to
# target/start.png where Robolectric's native graphics load (Linux x86_64).
# Usage: sh tools/start.sh [token]
#        sh tools/start.sh --link https://app.zenredor.example/register/reg-katherine
MODE=LEGACY
if [ "$(uname -s)-$(uname -m)" = "Linux-x86_64" ]; then MODE=NATIVE; fi
TOKEN="${1:-token-ada}"
LINK=
if [ "$1" = "--link" ]; then TOKEN=; LINK="$2"; fi
exec mvn -q -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false \
  -Dstart.token="$TOKEN" -Dstart.link="$LINK" -Drobolectric.graphicsMode=$MODE
