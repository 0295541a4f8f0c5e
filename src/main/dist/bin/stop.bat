@echo off
rem Stops the BelroRel Kofax service
call "%~dp0kofax.bat" stop
