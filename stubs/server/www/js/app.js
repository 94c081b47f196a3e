document.title = "Vue (stand-in)";
